// Stand-in for the app's online backend: the real parse-server on PostgreSQL, with cloud/main.js,
// and in the same process the Google Drive stand-in (drive.js).
const path = require('path');
// No log files beside the code: the log is what start.sh writes from stdout.
process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || 'null';
const { ParseServer } = require('parse-server');
require('./drive');

// Only the master key may read or write these classes directly; the app goes through the functions.
const masterOnly = {
  find: {}, count: {}, get: {}, create: {}, update: {}, delete: {}, addField: {},
  protectedFields: {},
};

function entryFields(extra) {
  return Object.assign({
    idMonet: { type: 'Number' },
    NameMonet: { type: 'String' },
    Pic: { type: 'String' },
    Price: { type: 'Number' },
    Razdel: { type: 'String' },
    YearMint: { type: 'String' },
    UID: { type: 'String' },
    Time: { type: 'Date' },
    Certified_TO: { type: 'Pointer', targetClass: 'Profile' },
  }, extra);
}

const port = parseInt(process.env.PARSE_PORT || '1337', 10);

ParseServer.startApp({
  appId: process.env.PARSE_APP_ID || 'germany-app-id',
  clientKey: process.env.PARSE_CLIENT_KEY || 'germany-client-key',
  masterKey: process.env.PARSE_MASTER_KEY || 'germany-master-key',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://germany:germany@127.0.0.1:5432/germany',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  host: '127.0.0.1',
  port: port,
  mountPath: '/parse',
  serverURL: 'http://127.0.0.1:' + port + '/parse',
  allowClientClassCreation: false,
  schema: {
    definitions: [
      {
        className: 'Profile',
        fields: {
          UID: { type: 'String' },
          displayname: { type: 'String' },
          city: { type: 'String' },
          img: { type: 'String' },
          online: { type: 'Date' },
          paid: { type: 'Boolean' },
        },
        classLevelPermissions: masterOnly,
      },
      { className: 'HaveMonet', fields: entryFields({}), classLevelPermissions: masterOnly },
      { className: 'WantMonet', fields: entryFields({}), classLevelPermissions: masterOnly },
      {
        className: 'BuyMonet',
        fields: entryFields({ Comment: { type: 'String' }, Qulity: { type: 'Number' } }),
        classLevelPermissions: masterOnly,
      },
    ],
  },
}).catch(function (e) {
  console.error(e);
  process.exit(1);
});
