// Stand-in for Google Drive (not reachable here), with the one member the app calls: files.create
// as the Drive v3 client sends it, a resumable upload. POST /upload/drive/v3/files?uploadType=resumable
// carries the metadata {"name","mimeType"} and is answered with the session's address (Location);
// the PUT there carries the content, which is kept under the file's name in DRIVE_FOLDER, and is
// answered with the file and its new id. Listens on 127.0.0.1:DRIVE_PORT; index.js starts it.
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');

const folder = process.env.DRIVE_FOLDER || '/tmp/germany-drive';
const port = parseInt(process.env.DRIVE_PORT || '1338', 10);
const sessions = new Map(); // upload_id -> metadata

function readBody(req, done) {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    const data = Buffer.concat(chunks);
    done(req.headers['content-encoding'] === 'gzip' ? zlib.gunzipSync(data) : data);
  });
}

function answer(res, status, json, headers) {
  res.writeHead(status, Object.assign({ 'Content-Type': 'application/json; charset=UTF-8' }, headers));
  res.end(JSON.stringify(json));
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://' + req.headers.host);
  if (url.pathname !== '/upload/drive/v3/files') {
    answer(res, 404, { error: { code: 404, message: 'Not Found' } });
  } else if (req.method === 'POST' && url.searchParams.get('uploadType') === 'resumable') {
    readBody(req, (data) => {
      const metadata = data.length ? JSON.parse(data.toString('utf8')) : {};
      if (!metadata.name) return answer(res, 400, { error: { code: 400, message: 'name is required' } });
      const id = crypto.randomUUID();
      sessions.set(id, metadata);
      url.searchParams.set('upload_id', id);
      answer(res, 200, {}, { Location: url.href });
    });
  } else if (req.method === 'PUT' && sessions.has(url.searchParams.get('upload_id'))) {
    readBody(req, (data) => {
      const id = url.searchParams.get('upload_id');
      const metadata = sessions.get(id);
      sessions.delete(id);
      fs.mkdirSync(folder, { recursive: true });
      fs.writeFileSync(path.join(folder, path.basename(metadata.name)), data);
      answer(res, 200, { kind: 'drive#file', id: id, name: metadata.name, mimeType: metadata.mimeType });
    });
  } else {
    answer(res, 404, { error: { code: 404, message: 'No such upload' } });
  }
}).listen(port, '127.0.0.1', () => console.log('Drive stand-in at http://127.0.0.1:' + port + '/, files in ' + folder));
// parse-server closes its own server on these signals; the process ends once this one is closed too
process.on('SIGTERM', () => server.close());
process.on('SIGINT', () => server.close());
